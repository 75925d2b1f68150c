/*
 * Hibernate DAO for User with String ids. ExampleSecurityService looks users up through its
 * getByProperty.
 */
package com.zendetro.example.dao;

import com.zendetro.example.model.User;
import com.zendetro.framework.core.dao.hibernate.GenericHibernateDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class UserDao extends GenericHibernateDaoImpl<User, String> {
}
