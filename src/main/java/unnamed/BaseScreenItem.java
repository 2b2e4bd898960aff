/*
 * Abstract base type that adds no members of its own to Assertions.
 */
package unnamed;

public abstract class BaseScreenItem extends Assertions {}
