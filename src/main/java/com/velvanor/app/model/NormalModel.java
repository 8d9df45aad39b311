/*
 * Concrete BaseModel with no extra behavior, for rows used by column name alone.
 */
package com.velvanor.app.model;

public class NormalModel extends BaseModel {

}
