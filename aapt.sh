#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies
# put the AARs into target/aar/main (compile/runtime) and target/aar/test (test scope).
#  1. unzips each AAR, its classes.jar into target/classes (or target/test-classes)
#  2. aapt1 compiles app + library resources -> target/resources.ap_ and R.java for
#     io.veltetia and every library package (final ids, all identical)
#  3. writes Robolectric's com/android/tools/test_config.properties
set -e
T=$PWD/target
S=""; PKGS=""
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in */main/*) C=classes ;; *) C=test-classes ;; esac
  unzip -qo "$d/classes.jar" -d "$T/$C"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # aapt1 does not know aapt2's short form <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    S="$S -S $d/res"
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S \
  --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=io.veltetia
P
