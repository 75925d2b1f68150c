package com.zendetro.framework.core.oauth.dao.hibernate;

import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;
import com.zendetro.framework.core.oauth.dao.OAuthAppDao;
import com.zendetro.framework.core.oauth.model.OAuthApp;

/**
 * OAuthApp DaoImpl
 *
 */
public class OAuthAppDaoImpl extends GenericHibernateDaoImpl<OAuthApp, String> implements OAuthAppDao {

}
