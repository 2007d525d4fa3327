/*
 * Gives Gson the full generic type for parsing a YouTubeData list.
 */
package com.garsaza.watermark.tools.extract.fragment.youtube

import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.http.httpBean.RemoveResponse

class YouTubeDataListTypeToken : TypeToken<List<RemoveResponse.YouTubeData>>()
