// Stands in for the ZXing scanner library's IntentResult.
package zxing.integrator;

public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
