package jp.welvovan.karte;

/**
 * Empty builder interface that requires nothing of implementers.
 */
public interface UserInfoAccountHeaderBindingModelBuilder { }
