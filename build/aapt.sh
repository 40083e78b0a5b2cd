#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs, makes R.java
# and the resource package (.ap_) with Debian's aapt, and the binder interfaces with aidl.
set -euo pipefail
target=$1; fwres=$2
aars=$target/aar; out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes"
for a in "$aars"/*.aar; do
	[ -e "$a" ] || continue
	name=$(basename "$a" .aar); dir=$out/$name
	if [ ! -d "$dir" ] || [ "$a" -nt "$dir" ]; then
		rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$a" -d "$dir"
		case "$name" in androidx.*) dest=$target/test-classes;; *) dest=$target/classes;; esac
		for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
			[ -f "$j" ] && { unzip -q -o "$j" -d "$dest" -x "META-INF/*" || [ $? = 11 ]; }
		done
		touch "$dir"
	fi
done
# R.java and resources.ap_, made again only when a resource, asset or the manifest changed
r=$target/generated-sources/r; ap=$target/resources.ap_
stamp=$target/aapt.stamp
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$stamp" 2>/dev/null | head -1)" ]; then
	args=()
	for d in "$out"/*/; do [ -d "$d/res/values" ] && args+=(-S "$d/res"); done
	assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
	rm -rf "$r"; mkdir -p "$r"
	aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
		"${assets[@]}" -I "$fwres" -J "$r" -F "$ap" \
		--extra-packages com.cydarel.lib:android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
	touch "$stamp"
fi
# binder interfaces
if [ -d src/main/aidl ]; then
	ad=$target/generated-sources/aidl; mkdir -p "$ad"
	find src/main/aidl -name '*.aidl' | while read -r f; do aidl -Isrc/main/aidl -o"$ad" "$f"; done
fi
