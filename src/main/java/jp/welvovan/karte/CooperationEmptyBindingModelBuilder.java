/*
 * Declares no methods; implementing classes take on no extra obligations.
 */
package jp.welvovan.karte;

public interface CooperationEmptyBindingModelBuilder { }
