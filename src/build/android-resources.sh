#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class path, res for aapt) and runs Debian's aapt:
# R classes for the app, its news module and each library, and the resources apk Robolectric reads.
set -euo pipefail
BASE=$1; OUT=$2; EXTRA_APP=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT/generated-sources/r" "$OUT/aar" "$OUT/android"
mkdir -p "$OUT/generated-sources/r" "$OUT/aar" "$OUT/android/assets" "$OUT/classes" "$OUT/test-classes"
res_args=(); pkgs=("$EXTRA_APP")
unpack() { # $1 aar, $2 class output folder
  local d="$OUT/aar/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x "META-INF/*" 2>/dev/null || true
  done
  # the support library's resources are androidx core's under the same names: only its classes are taken
  if [ "$2" = "$OUT/classes" ] && [[ "$(basename "$1")" != com.android.support.* ]]; then
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res_args+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/android/assets/"
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
for f in $(ls "$OUT"/aar-files/main/*.aar | sort); do unpack "$f" "$OUT/classes"; done
for f in $(ls "$OUT"/aar-files/test/*.aar 2>/dev/null | sort); do unpack "$f" "$OUT/test-classes"; done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/android/assets/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$OUT/android/assets" -I "$FRAMEWORK" -J "$OUT/generated-sources/r" --extra-packages "$extra" -F "$OUT/android/resources.ap_"
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/android/AndroidManifest.xml"
