/*
 * Names disk cache files as the parent's MD5 name for the URI plus the suffix ImageUtils derives
 * from it; when no suffix is found, the plain MD5 name is kept.
 */
package cn.ralvonex.image;

import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class Md5FileNameGeneratorEx extends Md5FileNameGenerator {

    @Override
    public String generate(String imageUri) {

        String suffix = ImageUtils.getImageSuffix(imageUri);
        String result = super.generate(imageUri);
        if (suffix != null)
            result = result + suffix;
        return result;
    }

}
