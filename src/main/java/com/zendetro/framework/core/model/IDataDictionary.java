/*
 * Serializable contract for a code-and-text pair with plain getters and setters.
 */
package com.zendetro.framework.core.model;

import java.io.Serializable;

public interface IDataDictionary extends Serializable {
    public void setCode(String code);

    public String getCode();

    public void setText(String text);

    public String getText();
}
