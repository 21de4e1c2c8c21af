#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs it resolved, puts their classes on the class
# path, links the app's resources with theirs through Debian's aapt into target/app.ap_ and R for
# the app and each library package that uses one, and tells Robolectric where they are.
set -euo pipefail
T=$PWD/target A=$PWD/target/aars
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
runtime=$(tr ':' '\n' < "$T/aar-runtime.txt")
res=() pkgs=()
for aar in $(tr ':' '\n' < "$T/aar-test.txt"); do
  d=$A/$(basename "$aar" .aar) out=$T/test-classes
  grep -qxF "$aar" <<< "$runtime" && out=$T/classes
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'module-info.class' 'META-INF/versions/*'
    done
    if [ -d "$d/res" ]; then # what aapt 1 can't read
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")\s*/>#<item type="id" name=\1/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ "$out" = "$T/classes" ] || continue
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${p//.//}/R\\$" > /dev/null && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -m -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/app.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.meldatro.apps.hockeyboard\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
