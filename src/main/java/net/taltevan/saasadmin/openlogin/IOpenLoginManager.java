package net.taltevan.saasadmin.openlogin;

import java.util.Map;

/**
 * 集成管理接口。
 *  主要用于用户集成管理。
 *
 *
 * 提供对等和受控两种模式。
 */
public interface IOpenLoginManager {

    /**
     * 设置服务器和客户端，商城协作参数。
     * @param serverDomain
     * @param clientDomain
     * @param mode 协作模式，1--受控模式,
     *                       2--对等模式
     * @throws Exception
     */
    public void setMallUserProvider(String serverDomain, String clientDomain,long mode) throws Exception;

    /**
     * 得到商城集成服务器参数。
     * @param clientDomain
     * @param serverDomain 服务器网关域名。
     * @return
     * @throws Exception
     */
    public Map getMallUserProvider(String clientDomain, String serverDomain) throws Exception;


    /**
     * 设置社区用户集成参数。服务器端。
     * @param serverDomain 服务器Domain
     * @param clientDomain  客户Domain
     * @throws Exception
     */
    public void setSnsUserProvider(String serverDomain, String clientDomain) throws Exception;


    /**
     * 得到社区用户集成参数。
     */
    public Map getSnsUserProvider(String clientDomain) throws Exception;
}
