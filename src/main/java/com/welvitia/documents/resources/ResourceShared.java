/*
 * Holds the description of a resource to share (user id, document id, name, URLs, types, an
 * optional end date and a local file) and builds request parameters from it. getPostParams writes
 * everything into one JSON string. getPostParamsEx returns a map with name and userId as plain
 * entries and a shorter JSON string under "document". Both call trim on nameDoc, so nameDoc must
 * be set before either is called.
 */
package com.welvitia.documents.resources;

import java.io.File;
import java.util.HashMap;

public class ResourceShared
{
    /**
     * Kind of resource being shared; stored in typeResource but not read by this class.
     */
    public enum TypeRes
    {
        RES_EPUB,
        RES_FILE
    }

    public TypeRes typeResource;
    public String idUser;
    public String typeFile;
    public String urlDoc;
    public String urlPreview;
    public String typeDoc;
    public String idDoc;
    public String nameDoc;
    /**
     * Defaults to empty so that metaData comes out as an empty object; both builders call length()
     * on it, so it must not be set to null.
     */
    public String endDate = "";
    public File   fileData = null;

    /**
     * Only wraps the path in a File object; the file's existence on disk is not checked.
     */
    public boolean setDataResourceFile( String strFilepath )
    {
        boolean blOk = false;

        fileData = new File( strFilepath );

        if (fileData != null)
        {
            blOk = true;
        }

        return( blOk );
    }

    /**
     * Fields are joined by hand in a fixed order. With endDate "x" the tail reads "metaData":
     * {"endDate": "x"}}}; with the default empty endDate it ends in "metaData": {}}}.
     */
    public String getPostParams()
    {
        String strParams = "";

        strParams += "{";

        // Name de la ressource cree
        strParams += "\"name\": \"" + nameDoc.trim() + "\",";

        // Id de l'user
        strParams += "\"userId\": \"" + idUser + "\",";

        // Structure document
        strParams += "\"document\": {";
        strParams += "\"id\": \"" + idDoc + "\",";
        strParams += "\"previewUrl\": \"" + urlPreview + "\",";
        strParams += "\"fileType\": \"" + typeFile + "\",";
        strParams += "\"url\": \"" + urlDoc + "\",";
        strParams += "\"type\": \"" + typeDoc + "\",";

        strParams += "\"metaData\": {";
        if ( endDate.length() > 0 )
        {
            strParams += "\"endDate\": \"" + endDate + "\"";
        }
        strParams += "}";

        strParams += "}";

        strParams += "}";

        return(strParams);
    }

    /**
     * The "document" entry carries only type, metaData and fileType; id, URLs and preview are not
     * sent in this form.
     */
    public HashMap<String, String>getPostParamsEx()
    {
        HashMap<String, String> params = new HashMap<String, String>();

        // Name de la ressource cree
        params.put("name", nameDoc.trim() );

        // Id de l'user
        params.put("userId", idUser );


        // Structure document
        String strData = "";
        strData += "{";
        strData += "\"type\": \"" + typeDoc + "\",";

        strData += "\"metaData\": {";
        if ( endDate.length() > 0 )
            strData += "\"endDate\": \"" + endDate + "\"";

        strData += "},";

        strData += "\"fileType\": \"" + typeFile + "\"";
        strData += "}";

        params.put("document", strData );

        return(params);
    }

}
