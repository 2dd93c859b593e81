#!/bin/bash
# Links the app's resources with the AARs' resources through Debian's aapt, writes R for the app's three
# R packages and each AAR's package, puts the AARs' classes on the class paths, and tells Robolectric where
# the app's manifest, assets and resource table are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r; mkdir -p $T/aars
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/test-libs/classes $T/test-classes/com/android/tools
res_args=() packages="com.jalbero.tasks:com.jalbero.ads"
for aar in $T/aars/*/; do
  name=$(basename "$aar")
  if [ -f "$aar/classes.jar" ]; then
    case "$name" in
      monitor-*|espresso-*) unzip -qo "$aar/classes.jar" -d $T/test-libs/classes ;;
      *) unzip -qo "$aar/classes.jar" -d $T/classes ;;
    esac
  fi
  case "$name" in monitor-*|espresso-*) continue ;; esac
  if [ -d "$aar/res" ]; then
    cp -r "$aar/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$T/aar-res/$name")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_
ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=com.fenbebex.supercharge
PROPS
