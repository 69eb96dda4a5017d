/*
 * Empty interface that declares no members for implementers to provide.
 */
package jp.welvovan.karte.domain

interface WorkerComponent {}
