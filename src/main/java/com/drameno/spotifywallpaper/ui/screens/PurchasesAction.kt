package com.drameno.spotifywallpaper.ui.screens

class PurchasesAction(
    private val function: (Int) -> Unit,
) : () -> Unit {
    /**
     * Menu action that opens the purchases screen by forwarding code 6 to the supplied callback.
     */
    override fun invoke() {
        function(6)
    }
}
