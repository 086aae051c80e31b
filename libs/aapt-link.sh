#!/usr/bin/env bash
# Links an app's resources with Debian's aapt against the framework (API 29) and the AARs that
# the libs module unpacked: writes R.java for the app and for every AAR package, and the .ap_ that
# Robolectric reads.  Usage: aapt-link.sh MODULE_DIR
set -euo pipefail
m=$(cd "$1" && pwd)
aars="$m/../libs/target/aars"
out="$m/target"
fw=/usr/share/android-framework-res/framework-res.apk
# consumers before the libraries they build on: the first -S that has a resource wins
first="com.github.skydoves.balloon com.airbnb.android.lottie com.journeyapps.zxing-android-embedded
  com.kizitonwose.calendar.view com.google.android.flexbox.flexbox net.openid.appauth
  com.google.android.gms.play-services-auth com.google.android.gms.play-services-base
  com.google.android.gms.play-services-basement com.google.firebase.firebase-messaging
  com.google.firebase.firebase-common com.google.android.play.core com.github.bumptech.glide.glide
  uk.co.chrisjenx.calligraphy androidx.biometric.biometric androidx.core.core-splashscreen
  com.google.android.material.material androidx.appcompat.appcompat androidx.appcompat.appcompat-resources
  androidx.browser.browser androidx.constraintlayout.constraintlayout androidx.viewpager2.viewpager2
  androidx.recyclerview.recyclerview androidx.swiperefreshlayout.swiperefreshlayout
  androidx.coordinatorlayout.coordinatorlayout androidx.cardview.cardview androidx.transition.transition
  androidx.fragment.fragment androidx.lifecycle.lifecycle-viewmodel androidx.lifecycle.lifecycle-runtime
  androidx.savedstate.savedstate androidx.core.core-ktx androidx.core.core"
order=()
for n in $first; do [ -d "$aars/$n" ] && order+=("$n"); done
for d in "$aars"/*/; do
  n=$(basename "$d")
  [[ " ${order[*]} " == *" $n "* ]] || order+=("$n")
done
args=() pkgs=()
for n in "${order[@]}"; do
  [ -d "$aars/$n/res" ] && args+=(-S "$aars/$n/res")
  if [ -s "$aars/$n/R.txt" ] || [ -d "$aars/$n/res" ]; then pkgs+=("$(cat "$aars/$n/package.txt")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
assets=()
[ -d "$m/src/main/assets" ] && assets=(-A "$m/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$m/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$m/src/main/res" "${args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
