#!/usr/bin/env bash
# Makes R (for the app and every library package whose R it reads) and the resource package
# that Robolectric loads, with Debian's aapt.
#   build/aapt.sh AAR_DIR GEN_DIR OUT_APK FRAMEWORK_RES
set -euo pipefail
aar_dir=$1 gen=$2 out=$3 framework=$4
manifest=src/main/AndroidManifest.xml

# Maven copies the AARs; each is unpacked into a folder of its own name (classes.jar, res/).
for f in "$aar_dir"/*.aar "$aar_dir"/test/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$f"); }
done

args=(-S src/main/res)
packages=com.lanmeren.common:com.lanmeren.backend
for lib in "$aar_dir"/*/; do
  [ -f "$lib/AndroidManifest.xml" ] || continue
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
[ -d src/main/assets ] && args+=(-A src/main/assets)

aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" -I "$framework" \
  -J "$gen" -F "$out" --extra-packages "$packages" --min-sdk-version 16 --target-sdk-version 22

# The first commit holds com.lanmeren.Manifest and com.bralavel.common.R: keep only those.
find "$gen" -name Manifest.java -delete
rm -f "$gen/com/bralavel/common/R.java"
