/*
 * Builds a report's signature block by appending components in print order. First comes a header
 * and the engineer's name and image, then a second header and either a not-present note or the
 * customer's name and image. Header and note texts are string resources looked up through context.
 */
package uk.co.cytarix.android.print.templates;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.cytarix.android.R;

/**
 * The engineer's and then the customer's name and signature. When the customer was not present
 * that is printed instead of the customer's name and signature.
 */
public class PrintSignatureSection extends CompositePrintDocument {

    public PrintSignatureSection(String engineerName, byte[] engineerSignature, boolean customerNotPresent,
                                 String customerName, byte[] customerSignature) {
        addComponent(new SectionHeader(context.getString(R.string.engineerSignature)));
        addSignature(engineerName, engineerSignature);
        addComponent(new SectionHeader(context.getString(R.string.customerSignature)));
        // When this is true, customerName and customerSignature are never read, so either may be
        // null.
        if (customerNotPresent) {
            addComponent(new PrintTextDetails(context.getString(R.string.customerNotPresent)));
        } else {
            addSignature(customerName, customerSignature);
        }
    }

    /**
     * Prints the name, then the signature image. A missing or unreadable image prints nothing.
     */
    private void addSignature(String name, byte[] signature) {
        // The name is added before the image test, so a name with a null or undecodable signature
        // still prints on its own.
        addComponent(new PrintTextDetails(name));
        Bitmap image = signature == null ? null : BitmapFactory.decodeByteArray(signature, 0, signature.length);
        if (image != null) {
            addComponent(new GraphicsPrintDocument(image));
        }
    }
}
