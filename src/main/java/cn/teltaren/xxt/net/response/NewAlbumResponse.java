package cn.teltaren.xxt.net.response;

/**
 * 	上传相册文件返回
 */
public class NewAlbumResponse extends BaseResponse{

}
