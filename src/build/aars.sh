#!/bin/bash
# Unpacks the AARs that Maven copied (target/aar-files, target/test-aar-files): each to target/aars/<name>/,
# its res/ made readable for Debian's aapt 1, its classes into target/classes (test-only ones into target/test-classes).
set -euo pipefail
target=$1
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/assets"
unpack() { # aar, classes dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  [[ -f $dir/.done ]] && return 0
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$out"
  done
  if [[ -d $dir/res ]]; then
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
      s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")/$1$2/g;'
    local ids
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" 2>/dev/null | sed 's/@+id\///' | sort -u || true)
    if [[ -n $ids ]]; then
      mkdir -p "$dir/res/values"
      { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
        for id in $ids; do echo "  <item type=\"id\" name=\"$id\"/>"; done
        echo '</resources>'; } > "$dir/res/values/aapt1-ids.xml"
    fi
  fi
  [[ -d $dir/assets ]] && cp -r "$dir/assets/." "$target/assets/"
  touch "$dir/.done"
}
main=()
for aar in "$target"/aar-files/*.aar; do [[ -f $aar ]] && { unpack "$aar" "$target/classes"; main+=("$(basename "$aar")"); }; done
for aar in "$target"/test-aar-files/*.aar; do
  [[ -f $aar ]] || continue
  [[ " ${main[*]} " == *" $(basename "$aar") "* ]] && continue
  unpack "$aar" "$target/test-classes"
done
