package uk.co.cytarix.android.print.templates;

/**
 * A print header based on graphics, preceded by a feed command
 */
public abstract class PrintHeader extends CompositePrintDocument {

    /**
     * Raw printer bytes, sent exactly as they are ahead of the header graphic.
     */
    private static final byte[] FEED = {27, 69, 90, 123, 65, 72, 69, 65, 68, 58, 49, 48, 125};

    public PrintHeader(String header, int size) {


        addComponent(
                new EzPrintDocument(null, false) {

                    @Override
                    public void prepare() {
                        //nothing to do here!
                    }

                    // The content is these fixed bytes rather than anything written in prepare,
                    // which is why prepare is empty.
                    @Override
                    public byte[] getContent() {
                        return FEED;
                    }
                }

        );

        addComponent(new GraphicsPrintDocument(header, size));
    }

}
