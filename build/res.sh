#!/usr/bin/env bash
# Run by Maven (generate-sources), from the project folder, after the AARs are copied under target/aar:
# unpacks them, puts each AAR's classes on the class path (target/classes, or target/test-classes for test AARs),
# links the app's res/ with theirs through Debian's aapt2 against framework-res.apk, writes R for the
# app and every library package, and tells Robolectric where the linked resources are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aapt $T/classes/com/android/tools $T/test-classes $T/generated-sources/r
libs=()
packages=()
for file in $T/aar/main/*.aar $T/aar/test/*.aar; do
  aar=${file%.aar}
  [ -d $aar ] || unzip -qo $file -d $aar
  out=$T/classes
  case $aar in $T/aar/test/*) out=$T/test-classes ;; esac
  [ -f $aar/classes.jar ] && unzip -qo $aar/classes.jar -d $out
  if [ -d $aar/res ] && [ -n "$(ls -A $aar/res)" ] && [ $out = $T/classes ]; then
    zip=$T/aapt/$(basename $aar).zip
    [ -f $zip ] || aapt2 compile --dir $aar/res -o $zip
    libs+=(-R $zip)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml | head -n 1))
  fi
done
rm -f $T/aapt/app.zip
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
aapt2 link -I $FRAMEWORK --auto-add-overlay --manifest src/main/AndroidManifest.xml "${libs[@]}" $T/aapt/app.zip \
  -A src/main/assets --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/app.apk
cat > $T/classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$T/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalladex.picmerger
PROPERTIES
