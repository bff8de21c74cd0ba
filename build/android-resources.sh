#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied, makes R and the resource package with aapt,
# and hands their classes and resources to the compile and test class paths.
set -euo pipefail
target=$1
framework=$2
unpacked=$target/aars/unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for scope in main test; do
    for aar in "$target"/aars/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ -d "$unpacked/$name" ] && continue
        unzip -q -o "$aar" -d "$unpacked/$name"
        classes=$target/classes
        [ $scope = test ] && classes=$target/test-classes
        [ -f "$unpacked/$name/classes.jar" ] && unzip -q -o "$unpacked/$name/classes.jar" -d "$classes" -x 'META-INF/*'
        for jar in "$unpacked/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        [ $scope = test ] && continue
        if [ -d "$unpacked/$name/res" ]; then
            # aapt 1 does not know <id name="x"/> in values files.
            find "$unpacked/$name/res" -name '*.xml' -path '*values*' \
                -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$unpacked/$name/res")
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
PROPS
