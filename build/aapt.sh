#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links the app's resources with those of every
# unpacked AAR through Debian's aapt, making R (target/generated-sources/r) and the resource APK
# that Robolectric loads; puts the AARs' classes on the class path (target/classes).
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets/scripts
res=() pkgs=()
for a in $(find $T/aars -name '*.aar' | sort); do
  d=${a%.aar} m=${a%.aar}/AndroidManifest.xml
  [ -f "$m" ] || unzip -qo "$a" -d "$d"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes >/dev/null
  done
done
cp -r src/main/assets/. $T/assets/
cp $(find $T/webjars -name jquery.min.js) $T/assets/scripts/jquery-3.5.1.min.js
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.obbefen.maktab
PROPS
