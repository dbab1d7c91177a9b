/*
 * Contract for storing, listing and deleting content per EAN; it extends Service so it joins the
 * initialize and uninitialize lifecycle.
 */
package com.welvitia.service.content;

import com.welvitia.service.Service;

public interface ContentService extends Service {

    ContentObject setContent( String ean, String contentInJson );

    ContentObjectCollection getContents( String ean, ContentOptionCollection options );

    ContentObjectResult deleteContent( String id, String uid );
}
