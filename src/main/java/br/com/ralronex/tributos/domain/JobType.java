/*
 * Catalog of batch jobs, each constant carrying the job and bean name used to look the job up.
 * Constant names and job names differ, so code must pass getTipo(), never name(), wherever a job
 * name is expected.
 */
package br.com.ralronex.tributos.domain;

/**
 * Spring Batch jobs of the module. The tipo is the job name, which is also the name of the job's
 * bean (the starters inject the jobs by these names), so both must stay equal.
 */
public enum JobType {
    /**
     * For example, ATUALIZACAO_CODIGO_BARRAS_QRCODE_ITAU maps to updateCodigoBarrasQRCodeBatchJob;
     * the job name cannot be derived from the constant.
     */
    ATUALIZACAO_CODIGO_BARRAS_QRCODE_ITAU("updateCodigoBarrasQRCodeBatchJob"),
    BAIXA_AUTOMATICA("baixaAutomaticaBatchJob"),
    CALCULO_ALTERACAO_VENCIMENTO_PARCELA("calculoAlteracaoVencimentoParcelaBatchJob"),
    CALCULO_GERACAO_CARNE("calculoGeracaoCarneBatchJob"),
    COMUNICADO_VALIDACAO_ENDERECOS("validacaoEnderecoBatchJob"),
    CONSULTA_DEBITO("consultaDebitoBatchJob"),
    CREATE_LIVRO_DIVIDA_ATIVA("livroDividaAtivaBatchJob"),
    ENVIA_LOTE_PETICAO_PROCURADORIA("envioPeticaoProcuradoriaBatchJob"),
    GERACAO_DEBITO_CALCULO("geracaoDebitoCalculoBatchJob"),
    SIMULACAO_CALCULO("simulacaoCalculoBatchJob"),
    SIMULACAO_LOTE_CDA("simulacaoLoteCdaBatchJob"),
    SIMAM_ARRECADACAO_CREDITO("arrecadacaoCreditoBatchJob"),
    SIMAM_ATUALIZACAO_CREDITO("atualizacaoCreditoBatchJob"),
    SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA("atualizacaoMonetariaCreditoDABatchJob"),
    SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA("deducaoCreditoDividaAtivaBatchJob"),
    SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA("deducaoCreditoBatchJob"),
    SIMAM_ESTORNO_ARRECADACAO_CREDITO("estornoArrecadacaoCreditoBatchJob"),
    SIMAM_ESTORNO_ATUALIZACAO_CREDITO("estornoAtualizacaoCreditoBatchJob"),
    SIMAM_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA("estornoAtualizacaoMonetariaCreditoDABatchJob"),
    SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA("estornoDeducaoCreditoDividaAtivaBatchJob"),
    SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA("estornoDeducaoCreditoBatchJob"),
    SIMAM_ESTORNO_INSCRICAO_DIVIDA_ATIVA("estornoInscricaoDividaAtivaBatchJob"),
    SIMAM_ESTORNO_LANCAMENTO_CREDITO("estornoLancamentoCreditoBatchJob"),
    SIMAM_IMPLANTACAO_SALDO("implantacaoSaldoBatchJob"),
    SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL("implantacaoSaldoMovimentacaoMensalBatchJob"),
    SIMAM_INSCRICAO_DIVIDA_ATIVA("inscricaoDividaAtivaBatchJob"),
    /**
     * This job name ends in Job rather than BatchJob, so no suffix rule holds across the list.
     */
    SIMAM_INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO("inscricaoDividaAtivaImplantacaoSaldoJob"),
    SIMAM_LANCAMENTO_CREDITO("lancamentoCreditoBatchJob"),
    SIMAM_LANCAMENTO_CREDITO_IMPLANTACAO_SALDO("lancamentoCreditoImplantacaoSaldoBatchJob"),
    SIMAM_MOVIMENTACAO_MENSAL("movimentacaoMensalBatchJob");

    /**
     * Set once per constant and final, so each constant's job name is fixed.
     */
    private final String tipo;

    JobType(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Returns the job name; for SIMAM_MOVIMENTACAO_MENSAL that is movimentacaoMensalBatchJob.
     */
    public String getTipo() {
        return tipo;
    }
}
