#!/usr/bin/env bash
# Unpacks the AARs, links the app's and the libraries' resources with Debian's aapt2 into R.java
# and a resource package, and tells Robolectric where they are.
#   resources.sh TARGET_DIR FRAMEWORK_RES LIVE_SRC
set -euo pipefail
target=$1 framework=$2 src=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar" "$target/flat"
packages=()
flats=()
assets=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
  fi
  [ -d "$dir/assets" ] || unzip -qo "$aar" 'assets/*' -d "$dir" 2>/dev/null || true
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  [ -s "$dir/R.txt" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    [ -f "$target/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
    flats+=(-R "$target/flat/$name.zip")
  fi
done
rm -f "$target/flat/app.zip"
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$target/flat/app.zip"
  flats+=(-R "$target/flat/app.zip")
fi
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
rm -f "$target/resources.ap_"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${flats[@]}" "${assets[@]}" --extra-packages "$extra" --java "$src" -o "$target/resources.ap_" 2>&1 \
  | grep -v "Unknown chunk type" || true
[ -f "$target/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=uk.co.obsania.solacelivetracking
PROPS
