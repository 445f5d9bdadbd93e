#!/bin/bash
# Makes R for the app and the libraries with Debian's aapt, and the resource package that Robolectric reads.
#   $1 the project's root, $2 the unpacked AARs (libs/target/aar), $3 this module's target folder
set -e
ROOT=$1; AARS=$2; T=$3
OWN=cn.ralvonex:cn.ralvonex.facade:cn.ralvonex.twitter:cn.ralvonex.sso:cn.ralvonex.uilib:cn.ralvonex.ad.common:cn.ralvonex.kaishou:cn.ralvonex.ad.cy:cn.ralvonex.ad.toutiao:ralvonex.shortvideo:ralvonex.shortvideojinshanimpl
RES=(-S "$ROOT/src/main/res" -A "$ROOT/src/main/assets"); PKGS=$OWN
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS=$PKGS:$p
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" "${RES[@]}" -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_custom_package=cn.ralvonex.light
PROPS
