/*
 * Project base for entities; it adds nothing to the ada framework Entity.
 */
package com.rennera.security.virusguard.model.entities;

public abstract class Entity extends com.rennera.ada.Entity {

}
