package com.dravivio.app.bt.library;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with PdfToImage's com.sun.pdfview calls pointed at the same renderer stand-in built as
 * package stubpdf (pom.xml): Robolectric loads no com.sun.* class into its sandbox, and maps names only in
 * the classes it instruments.
 */
public class PdfRunner extends RobolectricTestRunner {
    public PdfRunner(Class<?> test) throws InitializationError {
        super(test);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The name translation applies only in instrumented classes, so the pdftoimage package
        // must be instrumented.
        InstrumentationConfiguration.Builder config = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.dravivio.app.bt.library.pdftoimage");
        // Only these four classes are mapped. Any other com.sun.pdfview class used by PdfToImage
        // would still fail to load.
        for (String name : new String[] {"PDFFile", "PDFPage", "PDFImage", "PDFPaint"}) {
            config.addClassNameTranslation("com.sun.pdfview." + name, "stubpdf." + name);
        }
        return config.build();
    }
}
