/*
 * Deferred lookup: each invoke call returns whatever BrandColors.resolve gives for the stored
 * source and item pair.
 */
package lambda;

class BrandColorProvider implements Function0 {
    private final ColorSource source;
    private final ColorItem item;

    public BrandColorProvider(ColorSource source, ColorItem item) {
        this.source = source;
        this.item = item;
    }

    @Override // lambda.Function0
    public Object invoke() {
        return BrandColors.resolve(source, item);
    }
}
