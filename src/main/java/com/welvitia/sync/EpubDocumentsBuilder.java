/*
 * Groups EpubDocument entries under their EPUB identifier. It creates one EpubDocuments container
 * per distinct key on first use and returns this, so add calls can be chained.
 */
package com.welvitia.sync;

import com.welvitia.sync.model.EpubDocument;
import com.welvitia.sync.model.EpubDocuments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpubDocumentsBuilder {

    final Map<String, EpubDocuments> map = new HashMap<>();

    public EpubDocumentsBuilder add(String epub, EpubDocument d) {

        EpubDocuments epubDocuments = map.get(epub);
        if (epubDocuments == null) {
            epubDocuments = new EpubDocuments();
            epubDocuments.setEpub(epub);
            map.put(epub, epubDocuments);
        }

        epubDocuments.addDocument(d);

        return this;
    }

    public List<EpubDocuments> build() {

        // The list order follows HashMap iteration, not insertion. The containers themselves are
        // shared, so a later add also changes the elements of a list already built.
        return new ArrayList<>(map.values());
    }
}
