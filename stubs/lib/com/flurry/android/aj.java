// Stands in for the Flurry SDK's market-launch holder aj, as far as t and x use it.
package com.flurry.android;

final class aj {
    String a;
    s b;
    q c;
    q d;
}
