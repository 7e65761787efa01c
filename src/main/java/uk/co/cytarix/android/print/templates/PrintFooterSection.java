/*
 * Builds a fixed footer when constructed: a feed of 2, a drawable resource decoded to a bitmap and
 * printed as a graphic, then a feed of 5. call returns this same prepared instance, so the footer
 * can be supplied wherever a Callable of PrintDocument is expected.
 */
package uk.co.cytarix.android.print.templates;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.Callable;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public class PrintFooterSection extends CompositePrintDocument implements Callable<PrintDocument> {

    public PrintFooterSection() {
        prepare();
    }

    private void prepare() {

        addComponent(new PageFeed(2));
        Bitmap graphic = BitmapFactory.decodeResource(ApplicationContext.getContext().getResources(), R.drawable.poweredbyprotean);
        addComponent(new GraphicsPrintDocument(graphic));
        addComponent(new PageFeed(5));


    }


    @Override
    public PrintDocument call() throws Exception {


        return this;
    }
}
