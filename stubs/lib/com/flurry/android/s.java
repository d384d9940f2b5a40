// Stands in for the Flurry SDK's stats holder s, as far as t uses it.
package com.flurry.android;

final class s {
    long a;
}
