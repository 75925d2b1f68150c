package com.zendetro.framework.core.oauth.dao;

import com.zendetro.framework.core.dao.GenericDao;
import com.zendetro.framework.core.oauth.model.OAuthApp;

/**
 * OAuthApp DAO
 *
 */
public interface OAuthAppDao extends GenericDao<OAuthApp, String> {
}
