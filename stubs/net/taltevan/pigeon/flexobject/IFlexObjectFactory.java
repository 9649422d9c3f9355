/*
 * Stand-in for the platform's storage server client (pigeon): objects stored under a key.
 */
package net.taltevan.pigeon.flexobject;

import java.util.List;

public interface IFlexObjectFactory {
    void addContent(String key, String content) throws Exception;

    void addContent(String key, byte[] content) throws Exception;

    void saveContent(String key, String content) throws Exception;

    void saveBytes(String key, byte[] content) throws Exception;

    String getContent(String key) throws Exception;

    byte[] getBytes(String key) throws Exception;

    FlexObjectEntry getFlexObject(String key) throws Exception;

    List<FlexObjectEntry> getFlexObjects(List<String> keys) throws Exception;

    void deleteContent(String key) throws Exception;
}
