/*
 * Checks which known player apps are installed by looking up each package name from the app's
 * string-array resources in PackageManager. Both public methods share isAppInstalled and keep the
 * resource array's order in what they return. getOtherAppsInstalled also carries along display
 * names that are paired with the packages by index.
 */
package com.drameno.spotifywallpaper.utils

import android.content.Context
import android.content.pm.PackageManager
import com.drameno.spotifywallpaper.R

object Utils {

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is mapped to
     * false. The flag 0 asks for no extra package details.
     */
    private fun isAppInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Get the package name of the players installed on the device
     * @return List<String> - List of package names
     */
    fun getAppsInstalled(context: Context): List<String> {
        val installedApps = mutableListOf<String>()
        val playersList = context.resources.getStringArray(R.array.package_apps)
        val packageManager = context.packageManager
        for (packageName in playersList) {
            if (isAppInstalled(packageName, packageManager)) {
                installedApps.add(packageName)
            }
        }
        return installedApps
    }



    fun getOtherAppsInstalled(context: Context): Array<List<String>> {
        val installedApps = mutableListOf<String>()
        val installedAppNames = mutableListOf<String>()
        val playersList = context.resources.getStringArray(R.array.other_package_apps)
        val playersNameList = context.resources.getStringArray(R.array.other_app_name)
        val packageManager = context.packageManager
        // The package array and the name array are matched by position, so the name array must be
        // at least as long as the package array or playersNameList[i] throws.
        for (i in playersList.indices) {
            val packageName = playersList[i]
            if (isAppInstalled(packageName, packageManager)) {
                installedApps.add(packageName)
                val name = playersNameList[i]
                installedAppNames.add(name)
            }
        }
        // Index 0 holds the packages and index 1 holds the names, with equal length and order. For
        // example, if only the second and fourth packages are installed, each list holds those two
        // entries.
        return arrayOf(installedApps, installedAppNames)
    }

}
