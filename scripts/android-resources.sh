#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt), makes R with Debian's aapt
# and names the resource APK and the manifest to Robolectric. Called by Maven in generate-sources: $1 target dir, $2 R dir.
set -euo pipefail
target=$1; rdir=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$rdir" "$target/aar/x"
res_args=(); packages=()
unpack() { # $1 aar dir, $2 classes dir, $3 collect res (1/0)
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    x="$target/aar/x/$(basename "$aar" .aar)"
    if [ ! -d "$x" ]; then mkdir -p "$x"; (cd "$x" && jar xf "$aar"); fi
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
    done
    if [ "$3" = 1 ]; then
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && packages+=("$p")
    fi
  done
}
unpack "$target/aar/main" "$target/classes" 1
unpack "$target/aar/test" "$target/test-classes" 0
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
  > "$target/test-classes/com/android/tools/test_config.properties"
