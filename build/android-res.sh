#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts Maven does not know:
# unpacks each AAR's classes onto the class path (test-only AARs onto the test class path),
# runs Debian's aapt over the app's res and the AARs' res to make the R classes and the
# resource APK, and tells Robolectric where the manifest and that APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
package=com.ralretra.dualmessengerlite
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

main_aars=$(tr ':' '\n' < "$target/aars-main.txt")
test_aars=$(tr ':' '\n' < "$target/aars-test.txt")
res_dirs=()
packages=()
for aar in $test_aars; do
    artifact_dir=$(dirname "$(dirname "$aar")")
    name=$(basename "$(dirname "$artifact_dir")")-$(basename "$artifact_dir")
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    classes=$target/test-classes
    if grep -qxF "$aar" <<< "$main_aars"; then
        classes=$target/classes
        [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # unzip exits 11 for a jar that holds nothing but META-INF
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*' > /dev/null 2>&1 || [ $? -eq 11 ]; }
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I "$framework" --custom-package "$package" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
