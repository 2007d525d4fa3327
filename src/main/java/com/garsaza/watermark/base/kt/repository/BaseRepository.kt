/*
 * Empty abstract base class for repositories; it declares no members.
 */
package com.garsaza.watermark.base.kt.repository

abstract class BaseRepository {

}
