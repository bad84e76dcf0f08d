#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar onto the class path, res/ to aapt), then has aapt make R
# for the app, com.lorralio.sec and each AAR's package, and the resource APK that Robolectric loads.
set -euo pipefail
base=$1 target=$2 framework=$3
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/aar-res"
res=(-S "$base/src/main/res")
packages=com.lorralio.sec
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$target/aar-res/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" -A "$base/src/main/assets" -I "$framework" -F "$target/resources.ap_"
