#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks each AAR of target/aar (copied there by
# maven-dependency-plugin): its classes go into target/classes, its res/ to aapt. Debian's aapt then
# makes R for the app, com.jalrenia.rangedatepicker and every library package, and the resources apk
# that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/assets"
args=()
pkgs=(com.jalrenia.rangedatepicker)
for aar in "$T"/aar/*.aar; do
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Three mechanical fixes this aapt needs: <id> tags as items, no format on re-declared
        # android: attrs, and every id of R.txt declared up front for forward @id references.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        mkdir -p "$d/res/values"
        { echo '<resources>'
          awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$d/R.txt" 2>/dev/null || true
          echo '</resources>'; } > "$d/res/values/aapt_ids.xml"
        args+=(-S "$d/res")
    fi
done
echo "${args[@]}" > "$T/aapt-args.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^ae.quadebex.camelstay$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.apk"
