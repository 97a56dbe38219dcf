/*
 * Parses an XML string into a BasicAuthDict holding a redirect value plus a basic-authentication
 * username, password and URL. The constructor checks the input and parses at once, so getResult
 * only hands back what that single parse produced. Parsing walks the direct children of the root
 * element. A redirect element's first child gives the redirect, and a basic_authentication
 * element's children are matched by name to the three credential fields.
 */
package com.talvalor.olnetworking_lib.authentication;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicAuthCredentialsParser {

    private static String TAG = "BasicAuthCredentialsParser";

    private String xmlString;
    private BasicAuthDict basicAuthDict;

    public BasicAuthCredentialsParser(String xml){
        // Both null and empty input are rejected with the same NullPointerException, so no
        // instance exists without a parsed result.
        if(xml == null || xml.length() <= 0){
            Log.e(TAG, "XML string is null");
            throw new NullPointerException("XML string is null");
        } else {
            xmlString = xml;
            parse();
        }
    }

    public BasicAuthDict getResult(){
        return  basicAuthDict;
    }

    private void parse() {
        basicAuthDict = new BasicAuthDict();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations so no external entities get resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            Log.e(TAG, "Feature not supported: " + e.getMessage());
        }
        // Entity references stay as nodes instead of being replaced by their text.
        factory.setExpandEntityReferences(false);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream stream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            Document dom = builder.parse(stream);
            Element root = dom.getDocumentElement();
            // Only direct children of the root are examined, so redirect or basic_authentication
            // nested any deeper is ignored; whitespace text nodes are named "#text" and match
            // neither branch.
            NodeList items = root.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                String name = item.getNodeName();
                // Names match in any letter case, and a repeated element overwrites the value set
                // by an earlier one.
                if(name.equalsIgnoreCase("redirect")){
                    basicAuthDict.setRedirect(item.getFirstChild().getNodeValue());

                }else if(name.equalsIgnoreCase("basic_authentication")){
                    NodeList properties = item.getChildNodes();
                    for(int j = 0; j < properties.getLength(); j++){
                        Node property = properties.item(j);
                        String nameProp = property.getNodeName();
                        // An empty element such as <username/> has no first child and is skipped,
                        // leaving that field as BasicAuthDict left it.
                        if(property.getFirstChild() != null) {
                            if (nameProp.equalsIgnoreCase("username")) {
                                basicAuthDict.setUserName(property.getFirstChild().getNodeValue());
                            } else if (nameProp.equalsIgnoreCase("password")) {
                                basicAuthDict.setPassword(property.getFirstChild().getNodeValue());
                            } else if (nameProp.equalsIgnoreCase("url")) {
                                basicAuthDict.setUrl(property.getFirstChild().getNodeValue());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed parse: " + e.getMessage());
            // Any parse failure propagates out of the constructor as a RuntimeException, so no
            // partly filled result can be read.
            throw new RuntimeException(e);
        }
    }
}
