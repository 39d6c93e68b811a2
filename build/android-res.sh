#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and links the resources with Debian's aapt2:
# main AARs into target/classes, test-only AARs into target/test-classes; the app's resources,
# with each AAR's, into target/app.ap_ for Robolectric; library R classes into generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
libs=() pkgs=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir="$t/aar/$name"
  out="$t/classes"; [ -f "$t/aars/main/$name.aar" ] || out="$t/test-classes"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # The framework here is API 29: drop the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    libs+=(-R "$dir/res.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o "$t/aar/app-res.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$fw" --warn-manifest-validation --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" \
  --extra-packages "$extra" --java "$t/generated-sources/r" -o "$t/app.ap_" "$t/aar/app-res.zip"
# These two packages' R classes are checked in under src/main/java.
rm -f "$t/generated-sources/r/com/drameno/spotifywallpaper/R.java" \
      "$t/generated-sources/r/androidx/lifecycle/viewmodel/ktx/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.drameno.spotifywallpaper
PROPS
