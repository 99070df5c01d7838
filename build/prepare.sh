#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (their jars onto the class folders)
# and makes R.java and resources.ap_ with aapt from the app's and the AARs' resources, and the
# certificate (stand-in.p12) that the tests' https stand-ins show for the app's https hosts.
set -e
target="$1"; framework="$2"; keytool="$3"; base="$(cd "$(dirname "$0")/.." && pwd)"
unpack() { # folder of AARs, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/unpacked-aars/$(basename "$aar" .aar)"
        rm -rf "$dir"; mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
res=(); pkgs=()
for aar in "$target"/aars/*.aar; do
    dir="$target/unpacked-aars/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
# the assets, with rs.zip (the page templates that util.ResourceUnzipper unpacks) zipped from src/main/rs
rm -rf "$target/assets"; cp -r "$base/src/main/assets" "$target/assets"
(cd "$base/src/main/rs" && python3 -m zipfile -c "$target/assets/rs.zip" *)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" -A "$target/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
rm -f "$target/stand-in.p12"
"$keytool" -genkeypair -keyalg RSA -dname CN=stand-in -validity 2 -keystore "$target/stand-in.p12" -storepass changeit \
    -ext SAN=dns:reg.passport.example,dns:reg.login.example,dns:update.example,dns:register.example,dns:bbs.forum.example,dns:accounts.example,dns:account.example,dns:filestore.example,dns:forum.example
