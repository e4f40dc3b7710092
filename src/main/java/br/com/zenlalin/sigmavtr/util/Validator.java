package br.com.zenlalin.sigmavtr.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;

import me.drakeet.support.toast.ToastCompat;

/**
 * Validation of the screen's fields and of the servers' responses.
 */
public class Validator {

    /**
     * An empty field (or one of spaces only) gets the message as its error and gives false.
     */
    public static boolean validateNotNull(EditText campo, String mensagem) {
        if (campo.getText() == null || campo.getText().toString().trim().length() == 0) {
            campo.setError(mensagem);
            campo.requestFocus();
            return false;
        }
        campo.setError(null);
        return true;
    }

    /**
     * A response of the vehicles server in the form "code:x:detail". The success codes give
     * true; the others close the progress dialog, show the code's message and give false.
     */
    public static boolean validateSigmaVTRReturn(Context context, String resposta) {
        String[] retorno = resposta.split(":x:");
        String codigo = retorno[0].trim();
        String detalhe = retorno.length > 1 ? retorno[1] : "";

        int iCodigo;
        try {
            iCodigo = Integer.parseInt(codigo);
        } catch (NumberFormatException e) {
            iCodigo = -1;
        }

        switch (iCodigo) {
            case Constantes.SUCESSO:
            case Constantes.INICIAR_DESLOCAMENTO:
            case Constantes.NO_LOCAL:
            case Constantes.ATENDIMENTO_CONCLUIDO:
            case Constantes.ATUALIZAR_COORDENADAS:
                return true;
            default:
                Progress.progressDismiss();
                ToastCompat.makeText(context, getMensagemErro(context, iCodigo, detalhe), Toast.LENGTH_LONG).show();
                return false;
        }
    }

    private static String getMensagemErro(Context context, int codigo, String detalhe) {
        switch (codigo) {
            case Constantes.ERRO_CAMPO_OBRIGATORIO:
                return context.getString(R.string.msgCampoObrigatorio);
            case Constantes.ERRO_AO_UPLOAD_IMAGEM:
                return context.getString(R.string.msgErroUploadImagem);
            case Constantes.ERRO_ATUALIZAR_COORDENADA_BLOQUEADO:
            case Constantes.ERRO_NO_LOCAL_BLOQUEADO:
            case Constantes.ERRO_EVENTO_BLOQUEADO:
                return context.getString(R.string.operacaoNaoPermitida, detalhe);
            case Constantes.ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR:
                return context.getString(R.string.deslocamentoEncerradoDesktop) + BaseHttpDao.getSigmaViaturasMobileServerUrl(context);
            case Constantes.ERRO_EVENTO_FECHADO:
                return context.getString(R.string.eventoFechadoDesktop) + BaseHttpDao.getSigmaViaturasMobileServerUrl(context);
            case Constantes.ERRO_EVENTO_ALOCADO_A_OUTRA_VIATURA:
                return context.getString(R.string.eventoAlocadoOutraViaturaDesktop) + BaseHttpDao.getSigmaViaturasMobileServerUrl(context);
            case Constantes.ERRO_DESLOCAMENTO_EM_ANDAMENTO:
                return context.getString(R.string.msgErroDeslocamentoAndamento);
            case Constantes.CONEXAO_CANCELADA:
                return context.getString(R.string.msgErrTempoLimite);
            case Constantes.ERRO_CONEXAO_HTTP:
                return context.getString(R.string.msgErroConexaoHttp) + BaseHttpDao.getSigmaViaturasMobileServerUrl(context);
            case Constantes.ERRO_BANCO_DE_DADOS:
                return context.getString(R.string.msgErroBD);
            case Constantes.ERRO_CONEXAO_HTTP_DESAUTORIZADA:
                return context.getString(R.string.msgErroConexaoDesautorizada);
            case Constantes.ERRO_CODIFICACAO_NAO_SUPORTADA:
                return context.getString(R.string.msgErroIso, detalhe);
            case Constantes.ERRO_COMUNICACAO:
                return context.getString(R.string.msgErroES, detalhe);
            case Constantes.ERRO_NAO_PERMITIDO_FECHAR_EVENTO_DESLOCAMENTO:
                return context.getString(R.string.msgNotAllowedCloseEvent);
            case Constantes.ERRO_GPS_COORDENADAS_INVALIDAS:
                return context.getString(R.string.msgErroGpsCoordenadasNaoEncontradas);
            case Constantes.VERSION_UPDATE_NEEDED:
                return context.getString(R.string.msgVersao);
            default:
                return context.getString(R.string.msgErroRequisicao);
        }
    }

    /**
     * A response of ReceptorOSWebService: "OK" (with or without details after it) is success; any
     * other text is the server's error message, shown to the user.
     */
    public static boolean validateReturnMsg(Context context, String resposta) {
        if (resposta != null && resposta.trim().toUpperCase().startsWith("OK")) {
            return true;
        }
        String mensagem = resposta == null || resposta.trim().length() == 0
                ? context.getString(R.string.msgErroRequisicao) : resposta.trim();
        ToastCompat.makeText(context, mensagem, Toast.LENGTH_LONG).show();
        return false;
    }
}
