/*
 * Stand-in for the login provider's open API engine: holds its app registry, set from Spring.
 */
package net.taltevan.isone.openapi;

public class IsoneOpenApiEngine {
    public static LoginAppService is1LoginAppService;

    public void setIs1LoginAppService(LoginAppService is1LoginAppService) {
        IsoneOpenApiEngine.is1LoginAppService = is1LoginAppService;
    }
}
