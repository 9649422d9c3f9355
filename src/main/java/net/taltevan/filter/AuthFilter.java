/*
 * Servlet filter that passes a request down the chain only if its path is public or the session's
 * "login" attribute equals "good". Any other request gets the plain text "not login." and goes no
 * further. getRequestPath rebuilds the path that is checked from the servlet path and the path
 * info.
 */
package net.taltevan.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class AuthFilter implements Filter {

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest) req;
		String uri = getRequestPath(request);

		// Public paths are exactly "/login.jsp", or anything under "/api/" or "/interface/". These
		// skip the session check.
		if (uri.equals("/login.jsp") || uri.startsWith("/api/") || uri.startsWith("/interface/")) {
			chain.doFilter(req, resp);
		} else {
			// getSession() with no argument creates a session when none exists, so an anonymous
			// request gets a new, empty session and a null login.
			String login = (String) request.getSession().getAttribute("login");
			if (StringUtils.equals("good", login)) {
				chain.doFilter(req, resp);
			} else {
				resp.getWriter().write("not login.");
			}
			return;
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	/**
	 * Joins the servlet path and the path info, treating a null servlet path as empty. For
	 * example, "/api" plus "/patch" gives "/api/patch", so the prefix checks above see the whole
	 * path.
	 */
	private static String getRequestPath(HttpServletRequest request) {
		String path = request.getServletPath();
		if (path == null) {
			path = "";
		}
		String pathInfo = request.getPathInfo();
		if (pathInfo != null) {
			path = path + pathInfo;
		}
		return path;
	}

}
