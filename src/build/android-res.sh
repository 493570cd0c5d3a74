#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after dependency:build-classpath wrote
# target/aars.txt (the paths of all AAR dependencies in ~/.m2). Output:
#   target/classes/                 <- every AAR's classes.jar (+ libs/*.jar) extracted
#   target/generated-sources/r/     <- R.java for the app package and every AAR package with resources
#   target/resources.ap_            <- binary resources (resources.arsc + compiled XML + manifest)
#   target/test-classes/com/android/tools/test_config.properties  <- tells Robolectric where the .ap_ is
set -euo pipefail
BASE=$(cd "$(dirname "$0")/../.." && pwd)
T="$BASE/target"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# The app's res first, then the res of the library stand-ins in stubs/android (own R package).
res_args=(-S "$BASE/src/main/res" -S "$BASE/stubs/android/res")
pkgs=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/stubs/android/AndroidManifest.xml" | head -1)")
# target/aars.txt: every AAR of the build (all scopes), ':'-separated, in Maven's
# resolution order (written by dependency:build-classpath). Order matters for aapt:
# the leftmost -S wins on duplicate resources, so: app first, then libraries.
rm -rf "$T/aar"; mkdir -p "$T/aar"
IFS=: read -r -a aars < "$T/aars.txt" || true  # file has no trailing newline
for aar in "${aars[@]}"; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Make aapt2-era library resources acceptable to aapt (v1):
    #  1. <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1) -> <item type="id" name="x"/>
    #  2. <attr format=".." name="android:x"/> in declare-styleable (constraintlayout 2.x)
    #     is taken as a redefinition of a framework attr -> drop the format
    #  3. layouts that reference an id (@id/x) before the line that creates it (@+id/x)
    #     (material 1.4 time picker) -> make every reference a creating one
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"

echo "[android-res] aapt: ${#pkgs[@]} library packages, R.java -> target/generated-sources/r, resources -> target/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
