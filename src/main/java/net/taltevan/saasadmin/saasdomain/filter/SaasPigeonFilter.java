/*
 * Picks a tenant (merchant id) for each request, sets it on the shared SaasPigeonEngine and in
 * MidThreadLocal, and passes the request on. Without a tenant, the request goes on only if its URI
 * matches an exclude entry read in init; otherwise it is redirected to AdminUri or gets an error
 * text.
 */
package net.taltevan.saasadmin.saasdomain.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.taltevan.discovery.search.client.util.MidThreadLocal;
import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.pigeon.saas.SaasPigeonEngine;
import net.taltevan.saasadmin.SaasEngine;

import org.apache.commons.lang.StringUtils;

public class SaasPigeonFilter implements Filter {
    /**
     * URI prefixes from the ExcludeUri init parameter, split on ';'; stays null when the parameter
     * is absent or blank, so no request is excluded.
     */
    String [] ExcludeUri = null;
    String AdminUri = null;
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String Uris = filterConfig.getInitParameter("ExcludeUri");
        if (Uris != null) {
            Uris = Uris.trim();
            if(!StringUtils.isBlank(Uris)){
            ExcludeUri = Uris.split(";");
            if(ExcludeUri!=null){
                for(String uri: ExcludeUri)
                    System.out.println("SaasPigeonFilter ExcludeUri = " + uri);
                }
            }
        }
        String adminUri = filterConfig.getInitParameter("AdminUri");
        if (adminUri != null) {
            AdminUri=adminUri;
            System.out.println("SaasPigeonFilter AdminUri = " + AdminUri);
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Without a SaasPigeonEngine as the static engine no tenant can be set, so every request
        // gets this text and never reaches the chain.
        if(StaticPigeonEngine.pigeon == null || ! (StaticPigeonEngine.pigeon instanceof  SaasPigeonEngine)){
            servletResponse.getWriter().write("SaasPigeonFilter unavailable!");
            return ;
        }
        String host = servletRequest.getServerName();
        try{
            String merchantId = null;
            HttpServletRequest req= (HttpServletRequest)servletRequest;
            String saasId = req.getHeader("saasId");
            // the header picks the tenant only for a logged-in admin; any other request gets the tenant of its host
            HttpSession session = req.getSession(false);
            if(StringUtils.isNotBlank(saasId) && session != null && "good".equals(session.getAttribute("login"))){
                merchantId = saasId;
            }else{
                merchantId = SaasEngine.saasAccountService.getSaasAccountIdByDomain(host);
            }

            if(merchantId!=null&&(!StringUtils.isBlank(merchantId))){
                ((SaasPigeonEngine)StaticPigeonEngine.pigeon).setCurrentMerchantId(merchantId);
                MidThreadLocal.set(merchantId);
                filterChain.doFilter(servletRequest, servletResponse);
            }else{
                // The tenant is set to an empty string in both places, so the request does not run
                // with a merchant id left over from earlier.
                String uri = req.getRequestURI();
                ((SaasPigeonEngine)StaticPigeonEngine.pigeon).setCurrentMerchantId("");
                MidThreadLocal.set("");
                if(ExcludeUri!=null){
                    for(String exclude_uri: ExcludeUri){
                        // Matching is by prefix: an entry "/static" lets "/static/a.css" through,
                        // and also "/staticx".
                        if(exclude_uri.equals(uri) || uri.startsWith(exclude_uri)){
                            filterChain.doFilter(servletRequest, servletResponse);
                            return ;
                        }
                    }
                }
                // A URI that already contains AdminUri is not redirected again and falls through
                // to the error text; with AdminUri "/admin", "/admin/login" gets the text.
                if (AdminUri!=null&&!uri.contains(AdminUri)){
                    ((HttpServletResponse)servletResponse).sendRedirect(AdminUri);
                    return ;
                }
                servletResponse.getWriter().write("host : "+host +" unavailable!");
                return ;
            }

        }catch (Exception e){
            e.printStackTrace();
            System.out.println(e.getMessage());
            e.printStackTrace(servletResponse.getWriter());
            servletResponse.getWriter().write("SaasPigeonFilter unavailable!");
        }
    }

    @Override
    public void destroy() {

    }

}
