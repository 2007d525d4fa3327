/*
 * Decides whether a URL belongs to a social media platform. It lowercases the URL and searches it
 * for each requested service's domain patterns in turn, then reports the first platform that
 * matches; main runs a fixed list of sample links through it and prints each verdict.
 */
package com.garsaza.watermark.tools.extract.model

import java.util.regex.Pattern

object FunctionUtils {

    fun isSocialMediaLink(
        url: String,
        services: List<String> = listOf("tiktok", "instagram", "youtube")
    ): Pair<Boolean, String?> {
        // 统一转小写处理
        val lowerCaseUrl = url.lowercase()

        // Services are tried in list order and the first match wins. Names other than the three
        // handled here never match, and an empty list gives (false, null).
        return services.firstNotNullOfOrNull { service ->
            when (service) {
                "tiktok" -> {
                    // TikTok 正则（含短链接和域名）
                    val pattern = Pattern.compile("tiktok\\.com|(?<![a-z0-9-])tt\\.vn")
                    if (pattern.matcher(lowerCaseUrl).find()) "tiktok" else null
                }

                "youtube" -> {
                    // YouTube 正则（含短链接和域名）
                    val pattern =
                        Pattern.compile("youtube\\.com|youtu\\.be|youtube-nocookie\\.com")
                    if (pattern.matcher(lowerCaseUrl).find()) "youtube" else null
                }

                "instagram" -> {
                    // Instagram 正则（含短链接和域名）
                    val pattern = Pattern.compile("instagram\\.com|(?<![a-z0-9-])ig\\.com")
                    if (pattern.matcher(lowerCaseUrl).find()) "instagram" else null
                }

                else -> null
            }
        }?.let { platform ->
            Pair(true, platform)
        } ?: Pair(false, null)
    }

    // 测试用例
    fun main() {
        val testCases = listOf(
            "https://www.tiktok.com/video/123456",
            "https://instagram.com/p/abcdef",
            "https://youtu.be/xyz123",
            "https://www.baidu.com",
            "https://tt.vn/test",
            "https://ig.com/story",
            "https://www.YOUTUBE.com/watch?v=test"
        )

        testCases.forEach { testUrl ->
            val (isMatch, platform) = isSocialMediaLink(testUrl)
            println("链接: $testUrl → ${if (isMatch) "是 $platform" else "否"}")
        }
    }
}
