/*
 * Declares a Service that lists contents for a unique id with options, stores a content body, and
 * deletes content by id.
 */
package com.welvitia.v9.service.content;

import com.welvitia.v9.Service;

public interface ContentService extends Service {

    ContentObjectCollection getContents(String uniqueId, ContentOptionCollection options);

    ContentObject setContent(String uniqueId, String contentBody);

    ContentObjectResult deleteContent(String uniqueId, String contentId);

}
