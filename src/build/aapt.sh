#!/bin/bash
# Links the app's res with every AAR's res in one aapt run: R.java for the app, one R per library package
# (src/build/LibR.java), and target/resources.ap_, the binary resources that Robolectric reads.
set -euo pipefail
base=$1; target=$2
mkdir -p "$target/generated-sources/r" "$target/aapt" "$target/assets"
[[ -d $base/src/main/assets ]] && cp -r "$base/src/main/assets/." "$target/assets/"
args=(-S "$base/src/main/res")
for d in "$target"/aars/*/res; do
  [[ -d $d && -f $target/aar-files/$(basename "$(dirname "$d")").aar ]] && args+=(-S "$d")
done
assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" \
  --output-text-symbols "$target/aapt" \
  -F "$target/resources.ap_"
java "$base/src/build/LibR.java" "$target/aapt/R.txt" "$target/aars" "$target/generated-sources/r" jp.welvovan.karte "$target/aar-files"
