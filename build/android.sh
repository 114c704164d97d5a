#!/bin/bash
# Android steps Maven has no plugin for here: unpacks the AARs onto the class path and makes R
# and the resource table with Debian's aapt. Called by pom.xml.
#   android.sh main <build dir> <manifest package>
#   android.sh test <build dir>
set -e
MODE="$1"; BD="$2"; shift; cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar dir> <classes dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$BD/aar/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
    done
  done
  return 0
}

case "$MODE" in
main)
  PKG="$2"
  mkdir -p "$BD/classes" "$BD/manifest" "$BD/generated-sources/r"
  unpack "$BD/aars" "$BD/classes"
  sed "s/package=\"cn.sybemex\"/package=\"$PKG\"/" src/main/AndroidManifest.xml > "$BD/manifest/AndroidManifest.xml"
  RES=(-S src/main/res); EXTRA="cn.sybemex:com.galrevel:com.leo.baseui"
  for d in "$BD"/aar/*/; do
    if [ -d "$d/res" ]; then
      RES+=(-S "$d/res")
      EXTRA="$EXTRA:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BD/manifest/AndroidManifest.xml" \
    -I "$FRAMEWORK" "${RES[@]}" -J "$BD/generated-sources/r" --extra-packages "$EXTRA" -F "$BD/resources.ap_"
  ;;
test)
  mkdir -p "$BD/test-classes/com/android/tools"
  unpack "$BD/test-aars" "$BD/test-classes"
  cat > "$BD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$BD/resources.ap_")
android_merged_manifest=$(realpath "$BD/manifest/AndroidManifest.xml")
PROPS
  ;;
esac
