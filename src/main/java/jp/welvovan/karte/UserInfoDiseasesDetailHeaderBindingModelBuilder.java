package jp.welvovan.karte;

/**
 * Empty builder interface; implementing it adds no obligations.
 */
public interface UserInfoDiseasesDetailHeaderBindingModelBuilder { }
