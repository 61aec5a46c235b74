#!/usr/bin/env bash
# Build step run by Maven in generate-sources (there is no Android Gradle plugin here):
# unpacks the classes of every AAR onto the class path, runs Debian's aapt to make the R classes
# and the resource APK, and writes the config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aars" "$T/generated-sources/aapt" "$T/aapt"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/aapt"

unpack() { # aar, dir where its classes go; prints the unpacked folder
  local dir="$T/aars/$(basename "$1" .aar)-$(echo "$1" | cksum | cut -d' ' -f1)"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  echo "$dir"
}

RES=(-S src/main/res); PKGS=(); RUNTIME=" "
IFS=: read -ra aars < <(cat "$T/aars-runtime.txt"; echo)
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  RUNTIME="$RUNTIME$aar "
  dir=$(unpack "$aar" "$T/classes")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: read -ra aars < <(cat "$T/aars-test.txt"; echo)
for aar in "${aars[@]}"; do
  [ -n "$aar" ] && [[ "$RUNTIME" != *" $aar "* ]] && unpack "$aar" "$T/test-classes" >/dev/null
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${RES[@]}" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=co.torvotro.asset
PROPS
